package app.navigation.condition

class ConditionHolderG
