package app.navigation.dialog

class DialogHolderD
