/*
 * Three labels a module can carry: NEW, RISKY or PATCHED.
 */
package fun.quasaza.port;

public enum ModuleRiskLevel {
    NEW,
    RISKY,
    PATCHED
}
