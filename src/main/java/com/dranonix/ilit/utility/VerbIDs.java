package com.dranonix.ilit.utility;

/**
 * Verbs of the SYS and LRS events. ILITEventLogger sends toString(), which is the name.
 */
public enum VerbIDs {
    LOGIN, LOGOUT, DOWNLOAD_ERROR, FGDownload, BGDownload, ItemLaunched, AssignmentTabOpened, LibraryTabOpened, NoteTabOpened
}
