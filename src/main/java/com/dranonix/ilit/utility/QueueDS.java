package com.dranonix.ilit.utility;

import android.content.Context;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * First-in first-out queue that can be written to the app's private files with SaveToDisk and
 * read back with ObjectInputStream.readObject.
 */
public class QueueDS<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final LinkedList<T> items = new LinkedList<T>();

    public synchronized void push(T item) {
        items.addLast(item);
    }

    public synchronized T pop() {
        return items.pollFirst();
    }

    public synchronized T peek() {
        return items.peekFirst();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void addAll(QueueDS<T> queue) {
        items.addAll(queue.items);
    }

    public synchronized void SaveToDisk(Context ctx, String fileName) throws Exception {
        ObjectOutputStream os = new ObjectOutputStream(ctx.openFileOutput(fileName, Context.MODE_PRIVATE));
        try {
            os.writeObject(this);
        } finally {
            os.close();
        }
    }
}
