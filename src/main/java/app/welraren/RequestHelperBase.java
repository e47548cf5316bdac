package app.welraren;

public final class RequestHelperBase {
}
