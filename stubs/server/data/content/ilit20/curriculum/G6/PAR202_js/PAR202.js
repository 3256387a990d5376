var objItemData = {"ItemID": "PAR202", "ItemName": "Paragraph: A Good Day", "Slides": [{"Text": "Read the passage and answer the question."}]}
