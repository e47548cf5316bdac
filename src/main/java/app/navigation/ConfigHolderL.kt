package app.navigation

class ConfigHolderL
