/*
 * Tracks whether a check-in day is claimed; SignCallback sets CHECKED.
 */
package base.app.main.home.model.checkin

enum class SignStatus { NOT_CHECKED, CHECKED }
