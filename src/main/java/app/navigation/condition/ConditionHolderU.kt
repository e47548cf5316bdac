package app.navigation.condition

class ConditionHolderU
