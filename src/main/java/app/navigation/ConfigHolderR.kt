package app.navigation

class ConfigHolderR
