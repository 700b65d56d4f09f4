/*
 * Empty marker class whose instances carry no data, only their type.
 */
package walk.app.core.ui.account

class LogoutEvent
