package app.navigation

class ConfigHolderP
