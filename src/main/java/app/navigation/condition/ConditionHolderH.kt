package app.navigation.condition

class ConditionHolderH
