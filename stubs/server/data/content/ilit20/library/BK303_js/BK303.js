var objBookData = {"ItemID": "BK303", "BookTitle": "The Lost Kite", "Chapters": [{"Title": "Chapter 1", "Text": "Once upon a time there was a path by the river."}]}
