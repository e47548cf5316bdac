package app.navigation

class ConfigHolderG
