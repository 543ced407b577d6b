package app.bridge

// Camera selection settings of a use case.
class SelectionConfig {
    // The selection stored under ConfigKeys.SELECTION.
    class Option
}
