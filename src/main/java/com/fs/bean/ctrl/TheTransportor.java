/*
 * Routes a bean request, packed with its GlobalBean into a BeanTransport, to a bean service and
 * hands back the outcome. The GlobalBean/bean transport overloads wrap their arguments in a
 * BeanTransport and pass it on. The one-argument transport picks a URL from global variables,
 * first per user, then per program, then a shared one, and delegates to transport(passenger,
 * rawurl). That method either calls a local or remote bean service directly when no URL is set, or
 * looks up an RMI object by URL and merges its reply into the caller's beans. The handle overloads
 * are independent helpers that turn a GlobalBean's parsed action code into an action name and
 * clear the bean for some codes.
 */
package com.fs.bean.ctrl;

import com.fs.bean.AbandonException;
import com.fs.bean.gener.BeanHandlerInterface;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaFacade;
import com.fs.bean.lookup.BeanLookupInterface;
import com.fs.bean.misc.Trace;
import com.fs.bean.rmi.BeanRemoteException;
import com.fs.bean.rmi.BeanService;
import com.fs.bean.rmi.RemoteBeanService;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.rmi.Naming;

/**
 * Holds no instance state; apart from fetchVersion every member is static and works only on its
 * arguments and global variables.
 */
@SuppressWarnings({"rawtypes", "unused"})
public class TheTransportor extends VersionAdapter implements Serializable {

    @Override
    public String fetchVersion() {
        return super.fetchVersion() + TheTransportor.class + "=$Revision: 1.13 $\n";
    }

    /**
     * Standard bean handling.
     *
     * @param global a GlobalBean object
     */
    public static void handle(GlobalBean global) {
        // The cast makes the BeanSchema overload the one chosen, so a call without a bean resolves
        // to one fixed overload.
        handle(global, (BeanSchema) null);
    }

    /**
     * Standard bean handling.
     *
     * @param global a GlobalBean object
     * @param bean   a BeanSchema object
     */
    public static void handle(GlobalBean global, BeanSchema bean) {
        // A null GlobalBean makes the call a no-op, whatever bean is given.
        if (global != null) {
            // Any code not listed below leaves both fsAction and the bean untouched; for example,
            // parseAction returning 2553 sets fsAction to "query" and resets a non-null bean.
            switch (global.parseAction()) {
                case 2554:
                    global.setFsAction("update");
                    break;

                case 2563:
                    global.setFsAction("insert");
                    break;

                case 2553:
                    global.setFsAction("query");
                    // Only the query, retrieve, view and show cases and the last group reset the
                    // bean; update, insert, delete, erase, cancel, enter and edit keep its current
                    // data.
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2552:
                    global.setFsAction("retrieve");
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2558:
                    global.setFsAction("delete");
                    break;

                case 2559:
                    global.setFsAction("erase");
                    break;

                // Both codes map to the same "cancel" action.
                case 2566:
                case 2571:
                    global.setFsAction("cancel");
                    break;

                case 2568:
                    global.setFsAction("enter");
                    break;

                case 2561:
                    global.setFsAction("view");
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2562:
                    global.setFsAction("show");
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2555:
                    global.setFsAction("edit");
                    break;

                // These five codes set no action name; they only reset a non-null bean.
                case 2550:
                case 2551:
                case 2569:
                case 2574:
                case 2576:
                    if (bean != null) {
                        bean.reset();
                    }
                    break;
            }
        }
    }

    /**
     * Standard bean handling.
     *
     * @param global a GlobalBean object
     * @param bean   a BeanData object
     */
    public static void handle(GlobalBean global, BeanData bean) {
        // Same code-to-action table as the BeanSchema overload, applied to a BeanData; the two
        // switches must be changed together to stay consistent.
        if (global != null) {
            switch (global.parseAction()) {
                case 2554:
                    global.setFsAction("update");
                    break;

                case 2563:
                    global.setFsAction("insert");
                    break;

                case 2553:
                    global.setFsAction("query");
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2552:
                    global.setFsAction("retrieve");
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2558:
                    global.setFsAction("delete");
                    break;

                case 2559:
                    global.setFsAction("erase");
                    break;

                case 2566:
                case 2571:
                    global.setFsAction("cancel");
                    break;

                case 2568:
                    global.setFsAction("enter");
                    break;

                case 2561:
                    global.setFsAction("view");
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2562:
                    global.setFsAction("show");
                    if (bean != null) {
                        bean.reset();
                    }
                    break;

                case 2555:
                    global.setFsAction("edit");
                    break;

                case 2550:
                case 2551:
                case 2569:
                case 2574:
                case 2576:
                    if (bean != null) {
                        bean.reset();
                    }
                    break;
            }
        }
    }

    /**
     * BeanTransport.
     *
     * @param passenger a BeanTransport object
     * @return a BeanTransport object
     * @throws Exception if-any
     */
    public static BeanTransport transport(BeanTransport passenger) throws Exception {
        String rawurl = null;

        // A null passenger yields null rather than an exception.
        if (passenger == null) {
            return null;
        }

        // In unknown or buffer mode the passenger comes back unchanged and no URL lookup or
        // service call happens.
        if (passenger.getGlobalBean().unknownMode()) {
            return passenger;
        }

        if (passenger.getGlobalBean().bufferMode()) {
            return passenger;
        }

        // Lookup order, worked through: for user "abc" the variable TRANSPORT_URL_ABC is tried; if
        // it is absent or blank and the program is "xyz", TRANSPORT_URL_XYZ is tried next;
        // otherwise the shared TRANSPORT_URL is used.
        if (passenger.getGlobalBean().getFsUser() != null) {
            rawurl = (String) GlobalVariable.getVariable("TRANSPORT_URL_"
                    .concat(passenger.getGlobalBean().getFsUser().toUpperCase()));
        }

        if ((rawurl == null) || (rawurl.trim().length() <= 0)) {
            if (passenger.getGlobalBean().getFsProg() != null) {
                rawurl = (String) GlobalVariable.getVariable("TRANSPORT_URL_"
                        .concat(passenger.getGlobalBean().getFsProg().toUpperCase()));
            }
        }

        if ((rawurl == null) || (rawurl.trim().length() <= 0)) {
            rawurl = (String) GlobalVariable.getVariable("TRANSPORT_URL");
        }

        // rawurl may still be null or blank here, which selects the direct service path in the
        // two-argument overload.
        return transport(passenger, rawurl);
    }

    /**
     * BeanTransport.
     *
     * @param passenger a BeanTransport object
     * @param rawurl    a raw URL string
     * @return a BeanTransport object
     * @throws Exception if-any
     */
    public static BeanTransport transport(BeanTransport passenger, String rawurl) throws Exception {
        BeanHandlerInterface encounter = null;
        BeanSchemaFacade facade = null;
        BeanRemoteInterface remoter = null;
        BeanTransport returner = null;
        Object rmiservice = null; // remote bean service property

        // These guards are repeated because this overload can also be called directly with an
        // explicit URL.
        if (passenger == null) {
            return null;
        }

        if (passenger.getGlobalBean().unknownMode()) {
            return passenger;
        }

        if (passenger.getGlobalBean().bufferMode()) {
            return passenger;
        }

        try {
            boolean tracking = true;
            long st1 = 0; // start time
            long st2 = 0; // end time

            // Lookup beans are not written to the tracker, and their isolation flag is set to 1
            // only when parseFsIsolation reports a negative (unset) value.
            if (passenger.getBean() instanceof BeanLookupInterface) {
                tracking = false;

                // set isolated flag
                if (passenger.getGlobalBean().parseFsIsolation() < 0) {
                    passenger.getGlobalBean().setFsIsolation(String.valueOf(1));
                }
            }

            // The tracker record is written before the service is called, so it is logged even if
            // the call later fails.
            if (tracking) {
                Tracker.track(passenger.getGlobalBean());
            }

            // No URL: the request goes to a bean service object instead of an RMI lookup.
            if ((rawurl == null) || (rawurl.trim().length() <= 0)) {
                st1 = System.currentTimeMillis();

                // remote service
                rmiservice = GlobalVariable.getVariable("REMOTE_BEAN_SERVICE");

                // Only the value "false", in any letter case, selects the local BeanService; a
                // missing variable or any other value selects RemoteBeanService.
                if ((rmiservice != null) && "false".equalsIgnoreCase(rmiservice.toString())) {
                    remoter = new BeanService(passenger);
                } else {
                    remoter = new RemoteBeanService(passenger);
                }

                Trace.debug(passenger, "using remoter " + remoter + " @" + st1);
                // On this path the service's own result is returned as is and is not merged into
                // the passenger; the WS111 warning logs the elapsed milliseconds.
                returner = remoter.invoke(passenger);
                st2 = System.currentTimeMillis();
                Trace.warning(passenger,
                        "WS111: " +
                                ((passenger.getBean() == null)
                                        ? "" : (passenger.getBean().getClass().getName()))
                                + " response time " + (st2 - st1) + " msecs.");

                return returner;
            }

            Trace.debug(passenger, "looking up " + rawurl);
            st1 = System.currentTimeMillis();
            // URL path: the caller's bean is swapped for a BeanSchemaFacade around it for the
            // remote call, then put back so the reply can be wrapped into the caller's own bean.
            encounter = passenger.getBean();

            // Without a bean no lookup or remote call takes place; only the timing warning is
            // logged and the passenger is returned.
            if (encounter != null) {
                remoter = (BeanRemoteInterface) Naming.lookup(rawurl);
                facade = new BeanSchemaFacade(encounter);
                passenger.setBean(facade);
                returner = remoter.invoke(passenger);
                passenger.setBean(encounter);

                if (passenger.getBean() != null) {
                    // The reply's bean and GlobalBean are merged into the caller's objects through
                    // wrap, and its success flag is copied, so the caller sees the results on the
                    // objects it passed in.
                    passenger.getBean().wrap(returner.getBean());
                }

                if (passenger.getGlobalBean() != null) {
                    passenger.getGlobalBean().wrap(returner.getGlobalBean());
                }

                passenger.setSuccess(returner.isSuccess());
            }

            st2 = System.currentTimeMillis();
            Trace.warning(passenger,
                    "WS222: " +
                            ((passenger.getBean() == null)
                                    ? "" : (passenger.getBean().getClass().getName()))
                            + " response time " + (st2 - st1) + " msecs.");

            // Unlike the service path, this returns the caller's passenger object, not the remote
            // reply.
            return passenger; // RETURN.
        } catch (Exception ex) {
            // Stack traces are printed for every failure except a BeanRemoteException carrying an
            // AbandonException; in all cases the exception is rethrown.
            if (ex instanceof BeanRemoteException) {
                BeanRemoteException bex = (BeanRemoteException) ex;

                if (!(bex.getErrorObject() instanceof AbandonException)) {
                    ex.printStackTrace();
                }
            } else {
                ex.printStackTrace();
            }

            throw ex;
        }
    }

    /**
     * BeanTransport.
     *
     * @param global a GlobalBean object
     * @param bean   a BeanSchema object
     * @return a BeanTransport object
     * @throws Exception if-any
     */
    public static BeanTransport transport(GlobalBean global, BeanSchema bean) throws Exception {
        // Wraps a BeanSchema with its GlobalBean and resolves the URL from global variables.
        BeanTransport passenger = null;

        passenger = new BeanTransport(global, bean);

        return transport(passenger);
    }

    /**
     * BeanTransport.
     *
     * @param global a GlobalBean object
     * @param bean   a BeanSchema object
     * @param rawurl a raw URL string
     * @return a BeanTransport object
     * @throws Exception if-any
     */
    public static BeanTransport transport(GlobalBean global, BeanSchema bean, String rawurl)
            throws Exception {
        // Same wrapping, but the given URL is used directly, skipping the variable lookup.
        BeanTransport passenger = null;

        passenger = new BeanTransport(global, bean);

        return transport(passenger, rawurl);
    }

    /**
     * BeanTransport.
     *
     * @param global a GlobalBean object
     * @param bean   a BeanData object
     * @return a BeanTransport object
     * @throws Exception if-any
     */
    public static BeanTransport transport(GlobalBean global, BeanData bean) throws Exception {
        // BeanData counterpart of the BeanSchema overload; the URL is resolved from global
        // variables.
        BeanTransport passenger = null;

        passenger = new BeanTransport(global, bean);

        return transport(passenger);
    }
}
