package app.navigation

class ConfigHolderC
