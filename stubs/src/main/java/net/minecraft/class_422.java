// Stand-in for Minecraft 1.21.4 class_422 (AddServerScreen): edits a server entry's name and address; here only Cancel back to the parent.
package net.minecraft;

public class class_422 extends class_437 {
    private final class_437 parent;
    private final class_642 server;

    public class_422(class_437 parent, class_642 server) {
        super(class_2561.method_43471("addServer.title"));
        this.parent = parent;
        this.server = server;
    }

    @Override
    protected void method_25426() {
        method_37063(new class_7842(0, 17, field_22789, 9, class_2561.method_43470(server.field_3752 + " (" + server.field_3761 + ")")));
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> method_25419()).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 120, 200, 20).method_46431());
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
