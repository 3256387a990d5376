var objItemData = {"ItemID": "ESY201", "ItemName": "Essay: My Hero", "Slides": [{"Text": "Read the passage and answer the question."}]}
