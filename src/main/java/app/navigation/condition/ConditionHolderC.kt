package app.navigation.condition

class ConditionHolderC
