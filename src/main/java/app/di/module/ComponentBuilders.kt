/*
 * An empty outer class with an empty nested Builder class; neither declares any members.
 */
package app.di.module

class ComponentBuilders {

    class Builder
}
