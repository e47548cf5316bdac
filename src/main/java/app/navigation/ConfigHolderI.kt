package app.navigation

class ConfigHolderI
