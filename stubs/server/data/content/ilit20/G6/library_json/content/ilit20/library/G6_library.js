var objLibraryData = {
 "book": [
  {
   "ItemID": "BK301",
   "BookTitle": "The River Path",
   "BookType": "epub",
   "WordCount": 420,
   "LexileLevel": "640",
   "Author": "I. Writer"
  },
  {
   "ItemID": "BK302",
   "BookTitle": "Stars Over Town",
   "BookType": "pdf",
   "WordCount": 310,
   "LexileLevel": "700",
   "Author": "I. Writer"
  },
  {
   "ItemID": "BK303",
   "BookTitle": "The Lost Kite",
   "BookType": "epub",
   "WordCount": 280,
   "LexileLevel": "590",
   "Author": "I. Writer"
  }
 ]
}
