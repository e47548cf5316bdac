package app.navigation.dialog

class DialogHolderH
