// Stand-in for the Paper API: a lifecycle event that hands out a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public class ReloadableRegistrarEvent<R> {

    private final R registrar;

    public ReloadableRegistrarEvent(R registrar) {
        this.registrar = registrar;
    }

    public R registrar() {
        return registrar;
    }
}
