package app.navigation

class ConfigHolderGTwo
