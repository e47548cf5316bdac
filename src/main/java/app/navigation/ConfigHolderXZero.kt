package app.navigation

class ConfigHolderXZero
