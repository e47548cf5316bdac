package app.navigation.dialog

class DialogHolderB
