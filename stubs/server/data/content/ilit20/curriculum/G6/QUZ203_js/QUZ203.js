var objItemData = {"ItemID": "QUZ203", "ItemName": "Unit 1 Check", "Slides": [{"Text": "Read the passage and answer the question."}]}
