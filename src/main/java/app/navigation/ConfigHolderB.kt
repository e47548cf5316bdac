package app.navigation

class ConfigHolderB
