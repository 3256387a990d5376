var objBookData = {"ItemID": "BK301", "BookTitle": "The River Path", "Chapters": [{"Title": "Chapter 1", "Text": "Once upon a time there was a path by the river."}]}
