package app.navigation.condition

class ConditionHolderF
