package app.navigation.condition

class ConditionHolderJ
