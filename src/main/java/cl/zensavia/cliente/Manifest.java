package cl.zensavia.cliente;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name for cloud-to-device messages, scoped to this package.
     */
    public static final String C2D_MESSAGE="cl.zensavia.cliente.permission.C2D_MESSAGE";
  }
}
