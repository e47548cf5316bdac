package app.navigation

class ConfigHolderFTwo
