package app.navigation.dialog

class DialogHolderC
