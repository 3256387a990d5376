var objGradeAssessmentScoreData = {"score":[{"ItemID":"QUZ203","Bands":[{"Min":0,"Max":5,"Level":"Developing"},{"Min":6,"Max":10,"Level":"Proficient"}]}]}
