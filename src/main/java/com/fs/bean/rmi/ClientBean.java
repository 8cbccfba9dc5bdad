/*
 * Runs one round trip against the bean service: it fills a GlobalBean and a SignonBean, packs them
 * in a BeanTransport, looks the remote object up by RMI URL and calls invoke. The transport sent
 * back is merged into the local beans with wrap, and its success flag is copied, before the result
 * is printed.
 */
package com.fs.bean.rmi;

import com.fs.bean.SignonBean;
import com.fs.bean.ctrl.BeanRemoteInterface;
import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.gener.BeanHandlerInterface;
import com.fs.bean.util.GlobalBean;
import com.fs.lsm;

import java.rmi.Naming;

/**
 * Test client: looks up the bean service at the RMI URL given as first
 * argument, invokes a signon retrieve for a test user and prints the
 * response time and the result.
 */
public class ClientBean {
	public static void main(String[] args) {
		try {
			// Used when no URL argument is given.
			String host = "rmi://localhost:55555/beanservice";
			if (args.length > 0) {
				host = args[0];
			}
			// Timing starts before setup and lookup, so the reported response time covers them as
			// well as the remote call.
			long st1 = System.currentTimeMillis();
			String user = "tso";
			GlobalBean fsGlobal = new GlobalBean();
			fsGlobal.setFsProg("signon");
			fsGlobal.setFsVar("fsUser", user);
			fsGlobal.setFsAction("retrieve");
			SignonBean bean = new SignonBean();
			bean.setUser(user);
			BeanTransport passenger = new BeanTransport(fsGlobal, bean);
			Object object = Naming.lookup(host);
			System.out.println("lookup => " + object);
			lsm lsm1 = new lsm();
			lsm1.listing(object.getClass());
			BeanRemoteInterface remoter = (BeanRemoteInterface) object;
			// The bean reference is kept and put back after invoke, so wrap is applied to the
			// original local SignonBean, which is the one printed last.
			BeanHandlerInterface encounter = passenger.getBean();
			BeanTransport newPassenger = remoter.invoke(passenger);
			passenger.setBean(encounter);
			if (passenger.getBean() != null)
				passenger.getBean().wrap(newPassenger.getBean());
			if (passenger.getGlobalBean() != null)
				passenger.getGlobalBean().wrap(newPassenger.getGlobalBean());
			passenger.setSuccess(newPassenger.isSuccess());
			long st2 = System.currentTimeMillis();
			System.out.println((passenger.getBean() == null ? "" : passenger.getBean().getClass().getName()) + " response time " + (st2 - st1) + " msecs.");
			System.out.println(passenger);
			System.out.println(bean);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
