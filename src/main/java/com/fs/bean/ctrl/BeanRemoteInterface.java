package com.fs.bean.ctrl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote bean service: takes a BeanTransport, runs its bean and hands the result back.
 */
public interface BeanRemoteInterface extends Remote {

  /**
   * Invoke the bean carried by the transport.
   * @param transportor BeanTransport
   * @return BeanTransport holding the resulting bean and global context
   */
  public BeanTransport invoke(BeanTransport transportor) throws RemoteException;
}
