package walk.app.core.ui.account

/** Posted on EventBus when a phone or WeChat login, or a phone binding, has succeeded. */
class LoginEvent
