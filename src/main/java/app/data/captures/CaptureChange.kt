package app.data.captures

/** What an update of a user's capture changed: VERTICALITY, its camera. */
enum class CaptureChange { VERTICALITY }
