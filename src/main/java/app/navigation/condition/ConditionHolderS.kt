package app.navigation.condition

class ConditionHolderS
