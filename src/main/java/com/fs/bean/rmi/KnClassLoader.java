package com.fs.bean.rmi;

import com.fs.interfaces.VersionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Custom java.lang.ClassLoader. A <code>ClassLoader</code> is an object
 * that is responsible for loading classes. The class <code>ClassLoader</code>
 * is an abstract class. Given the <i>binary name</i> of a class, a class
 * loader should attempt to locate or generate data that constitutes a
 * definition for the class. A typical strategy is to transform the name
 * into a file name and then read a "class file" of that name from a file
 * system.
 * <p>
 * Every {@link java.lang.Class <code>Class</code>} object contains a {@link
 * java.lang.Class#getClassLoader() reference} to the
 * <code>ClassLoader</code> that defined it.
 * <p>
 * <code>Class</code> objects for array classes are not created by class
 * loaders, but are created automatically as required by the Java runtime.
 * The class loader for an array class, as returned by {@link
 * java.lang.Class#getClassLoader()} <code>Class.getClassLoader()</code>
 * is the same as the class loader for its element type; if the element type
 * is a primitive type, then the array class has no class loader.
 * <p>
 * Applications implement subclasses of <code>ClassLoader</code> in order
 * to extend the manner in which the Java virtual machine dynamically loads
 * classes.
 * <p>
 * Class loaders may typically be used by security managers to indicate
 * security domains.
 * <p>
 * The <code>ClassLoader</code> class uses a delegation model to search for
 * classes and resources. Each instance of <code>ClassLoader</code> has an
 * associated parent class loader. When requested to find a class or
 * resource, a <code>ClassLoader</code> instance will delegate the search
 * for the class or resource to its parent class loader before attempting to
 * find the class or resource itself. The virtual machine's built-in class
 * loader, called the "bootstrap class loader", does not itself have a
 * parent but may serve as the parent of a <code>ClassLoader</code>
 * instance.
 * <p>
 * <code>ClassLoader</code> implementations that support concurrent loading
 * of classes are known as <em>parallel capable</em> class loaders and are
 * required to register themselves at their class initialization time by
 * invoking the {@link
 * java.lang.ClassLoader#registerAsParallelCapable
 * <code>ClassLoader.registerAsParallelCapable</code>} method. Note that the
 * <code>ClassLoader</code> class is registered as parallel capable by
 * default. However, its subclasses still need to register themselves if
 * they are parallel capable.
 * <p>
 * In environments in which the delegation model is not strictly
 * hierarchical, class loaders need to be parallel capable, otherwise class
 * loading can lead to deadlocks because the loader lock is held for the
 * duration of the class loading process (see {@link
 * java.lang.ClassLoader#loadClass(java.lang.String)
 * <code>loadClass</code>} methods).
 * 
 */
public final class KnClassLoader extends ClassLoader implements VersionInterface {

	/**
	 * Only this constructor sets directory, to the working directory.
	 */
	public KnClassLoader() {
		super();
		
		directory = new File(PATH);
	}

	public KnClassLoader(String loadClassName) {
		super();
		
		this.className = loadClassName;
	}
	/**
	 * Parameter : classname = java.lang.String, class name
	 * 
	 * Return : java.io.File object
	 * 
	 * Remark : get the class file (java.io.File object) from class name
	 */
	private File getClassFile(String classname) {
		String filename = classname.replace('.', File.separatorChar) + ".class";
		return new File(directory, filename);
	}
	/**
	 * Parameter : classname = java.lang.String, class name
	 * 
	 * Remark : check whether this class need to reload or not.
	 */
	private boolean isReloadable(String classname) {
		if (classlist != null) {
			int count = classlist.length;
			for (int i=0; i<count; i++) {
				if (classname.indexOf(classlist[i]) >= 0) return !false;
			}
		}
		if (this.className != null && this.className.equals(classname)) {
			return !false;
		}
		return false;
	}
	/**
	 * Finds the class with the specified <a
	 * href="#name">binary name</a>. This method should be overridden by
	 * class loader implementations that follow the delegation model for
	 * loading classes, and will be invoked by the {@link
	 * #loadClass <tt>loadClass</tt>} method after checking the
	 * parent class loader for the requested class.
	 *
	 * @param  classname
	 *         The <a href="#name">binary name</a> of the class
	 *
	 * @return  The resulting <tt>Class</tt> object
	 *
	 * @throws  ClassNotFoundException
	 *          If the class could not be found
	 */
	protected Class findClass(String classname) throws ClassNotFoundException {
		// Same lookup order as loadClass: context resource with caching off, then the file under
		// directory, then the context class loader, but nothing is cached.
		InputStream fis = null;
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			
			try {
				String filename = classname.replace('.', File.separatorChar) + ".class";
				URL resURL = classLoader.getResource(filename);
				if (resURL != null) {
					URLConnection resConn = resURL.openConnection();
					if (resConn != null) {
						resConn.setUseCaches(false);
						fis = resConn.getInputStream();
					}
				}
			}
			catch (Exception e) { ; }
			
			if (fis == null) {
				File file = getClassFile(classname);
				if (file.exists()) fis = new FileInputStream(file);
			}
			if (fis == null)
				return classLoader.loadClass(classname);
				
			byte[] data = fis.readAllBytes();
			fis.close();
			return defineClass(classname, data, 0, data.length);
		}
		catch (Exception ex) {
			throw new ClassNotFoundException(classname);
		}
		finally {
			if (fis != null) 
				try { fis.close(); } catch(Exception e) { ; }
		}
	}
	/**
	 * Return revision of object.
	 *
	 * @return the class name with its revision
	 */
	public String fetchVersion() {
		return this.getClass().getName() + "=$Revision: FS-20151204-111111 $";
	}
	/**
	 * @return File
	 */
	public File getDirectory() {
		return directory;
	}
	
	/**
	 * Returns the class with the given <a href="#name">binary name</a>.
	 * This method attempts to find a class
	 * using the local file system or a resource of the context class loader.
	 *
	 * @param  classname
	 *         The <a href="#name">binary name</a> of the class
	 *
	 * @param  resolve
	 *         If <tt>true</tt> then resolve the class
	 *
	 * @return  The resulting <tt>Class</tt> object
	 *
	 * @throws  ClassNotFoundException
	 *          If the class could not be found
 	 */
	public synchronized Class loadClass(String classname, boolean resolve) throws ClassNotFoundException {
		try {
			// Names that are not reloadable go through normal parent-first delegation and are
			// never cached by this loader.
			if (!isReloadable(classname)) 
				return super.loadClass(classname, resolve);
			
			// The cache holds each reloadable class this loader has defined, so a second request
			// for the same name returns that same Class without reading the bytes again.
			Class c = (Class)cache.get(classname);
			// A name defined here stays defined after remove: a loader defines a name only once.
			if (c == null) c = findLoadedClass(classname);
			if (c == null) {
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				InputStream fis = null;
				// The context class loader's resource is read first, with URL caching off so a
				// changed class file on disk is read fresh rather than from a cached connection.
				try {
					String filename = classname.replace('.', File.separatorChar) + ".class";
					URL resURL = classLoader.getResource(filename);
					if (resURL != null) {
						URLConnection resConn = resURL.openConnection();
						if (resConn != null) {
							resConn.setUseCaches(false);
							fis = resConn.getInputStream();
						}
					}
				}
				catch (Exception e) { ; }
			
				try {
					if (fis == null) {
						// getClassFile builds the path relative to directory; with the String
						// constructor directory is still null, so the path resolves against the
						// working directory.
						File file = getClassFile(classname);
						if (file.exists()) fis = new FileInputStream(file);
					}
					if (fis == null)
						return classLoader.loadClass(classname);
					// The whole class is read to the end of the stream.
					byte[] data = fis.readAllBytes();
					fis.close();
					c = defineClass(classname, data, 0, data.length);
				}
				catch (Throwable t) {
					return classLoader.loadClass(classname);
				}
				// Only a class defined here reaches the cache; a delegated class is returned
				// before this line.
				cache.put(classname, c);
			}
			if (resolve) resolveClass(c);
			return c;
		}
		catch (ClassNotFoundException e) {
			throw e;
		}
		catch(Exception e) {
			throw new ClassNotFoundException(e.toString());
		}
	}
	/**
	 * remove class from local cache.
	 * The class stays defined in this loader, so it is returned again; a new version needs a new loader.
	 */
	public void remove(String classname) {

		cache.remove(classname);
		System.gc();
	}
	/**
	 * remove all class from local cache.
	 */
	public void removeAll() {
		cache.clear();
		System.gc();
	}
	/**
	 * @param newDirectory File
	 */
	public void setDirectory(File newDirectory) {
		directory = newDirectory;
	}
	/**
	 * @param newDirectory String
	 */
	public void setDirectory(String newDirectory) {
		directory = new File(newDirectory);
	}

	public void setLoadClassName(String loadClassName) {
		this.className = loadClassName;
	}

	private String PATH = ".";

	private File directory = null;

	private Map cache = Collections.synchronizedMap(new HashMap());

	private String[] classlist = null;

	private String className = null;
}
