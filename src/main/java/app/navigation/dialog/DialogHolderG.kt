package app.navigation.dialog

class DialogHolderG
