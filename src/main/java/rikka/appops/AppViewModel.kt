package rikka.appops

import androidx.lifecycle.ViewModel

/**
 * The base of the app's view models (the pages' models and the app-wide one).
 */
abstract class AppViewModel : ViewModel()
