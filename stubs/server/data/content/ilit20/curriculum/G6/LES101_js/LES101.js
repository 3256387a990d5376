var objItemData = {"ItemID": "LES101", "ItemName": "Unit 1 Week 1 Lesson 1", "Slides": [{"Text": "Read the passage and answer the question."}]}
