package app.navigation

class ConfigHolderX
