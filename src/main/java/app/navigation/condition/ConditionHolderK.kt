package app.navigation.condition

class ConditionHolderK
