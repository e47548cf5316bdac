package app.navigation

class ConfigHolderF
