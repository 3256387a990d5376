var objGradeResourcesData = {"resource":[{"ResourceID":"RES1","Title":"Word Wall","Type":"note"}]}
