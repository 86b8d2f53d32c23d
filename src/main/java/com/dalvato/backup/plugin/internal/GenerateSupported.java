/*
 * A command-line source generator that writes two Java classes into the internal package of the
 * project given as the first argument. Each generated class mirrors the methods of
 * BackupScheduling by name, in case-insensitive order, with every return type replaced. One class
 * returns a boolean and the other a set of strings. Each class is built in memory by generateClass
 * and then written to disk by writeSourceFile.
 */
package com.dalvato.backup.plugin.internal;

import com.dalvato.backup.plugin.BackupScheduling;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.fuin.srcgen4javassist.SgArgument;
import org.fuin.srcgen4javassist.SgClass;
import org.fuin.srcgen4javassist.SgClassPool;
import org.fuin.srcgen4javassist.SgMethod;

public class GenerateSupported {

	/**
	 * Set once by main and read by writeSourceFile, so main must run first.
	 */
	private static String projectPath;

	public static void main(final String[] args) throws IOException {

		// A missing argument throws ArrayIndexOutOfBoundsException before anything is generated.
		projectPath = args[0];

		generateSupported();
		generateContext();
	}

	/**
	 * Computed at class initialization, before main runs; with BackupScheduling in
	 * com.dalvato.backup.plugin this yields com.dalvato.backup.plugin.internal.
	 */
	private static String backupPackage = BackupScheduling.class.getPackage().getName().concat(".internal");

	private static void generateSupported() {
		writeSourceFile(generateClass("IsBackupSchedulingSupported", BackupScheduling.class, backupPackage, SgClass.BOOLEAN,
				false, false));
	}

	private static void generateContext() {
		// The generic type is carried as literal text in the class name, so it is printed verbatim
		// as the return type.
		SgClass setOfStrings = new SgClass("java.util", "Set<java.lang.String>");
		writeSourceFile(generateClass("ContextBackupScheduling", BackupScheduling.class, backupPackage, setOfStrings, false, false));
	}

	private static void writeSourceFile(final SgClass sgClass) {

		String classname = sgClass.getName();
		// With projectPath "/p" on a Unix system, a name such as com.x.Foo maps to
		// "/p/src/main/java/com/x/Foo.java".
		String filename = projectPath + "/src/main/java" + File.separatorChar + classname.replace('.', File.separatorChar) + ".java";

		int pos = filename.lastIndexOf(File.separatorChar);
		// Creates the missing parent directories before the writer opens the file, otherwise
		// FileWriter would fail.
		if (pos > 0) {
			String dir = filename.substring(0, pos);
			if (!dir.equals(".")) {
				new File(dir).mkdirs();
			}
		}

		File file = new File(filename);

		try (FileWriter out = new FileWriter(file)) {
			file.createNewFile();
			// A fixed license header is written ahead of the generated class body.
			out.write("/**\n * The Sample Platform\n " + "* Cloud management application for hybrid clouds\n "
					+ "* Copyright (C) 2008 - Sample Corp\n"
					+ " *\n * This application is free software; you can redistribute it and/or\n"
					+ " * modify it under the terms of the GNU LESSER GENERAL PUBLIC\n" + " * LICENSE as published by the Free Software Foundation under\n"
					+ " * version 3 of the License\n" + " *\n"
					+ " * This software is distributed in the hope that it will be useful,\n"
					+ " * but WITHOUT ANY WARRANTY; without even the implied warranty of\n"
					+ " * MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the GNU\n" + " * LESSER GENERAL PUBLIC LICENSE v.3 for more details.\n" + " *\n"
					+ " * You should have received a copy of the GNU Lesser General Public\n"
					+ " * License along with this library; if not, write to the\n"
					+ " * Free Software Foundation, Inc., 59 Temple Place - Suite 330,\n"
					+ " * Boston, MA 02111-1307, USA.\n */\n");

			out.write(sgClass.toString());
			out.flush();
		} catch (IOException e) {
			// Write failures are only reported on standard error, so main still completes
			// normally.
			System.err.println("Couldn't create " + classname + " file!");
		}

	}

	@SuppressWarnings("unchecked")
	private static SgClass generateClass(final String className, final Class<?> clazz, final String targetPackage, final SgClass returnType,
			final boolean lookupInterfaces, final boolean addRegionArgument, final SgClass... toExtends) {

		final SgClassPool sgPool = new SgClassPool();

		final SgClass sgClass = new SgClass("public", targetPackage, className, true, null);

		if (toExtends != null) {
			for (final SgClass toExtend : toExtends) {
				sgClass.addInterface(toExtend);
			}
		}

		// Reads the public API of the template class through the class pool so its methods can be
		// copied.
		final SgClass sgPlugin = SgClass.create(sgPool, clazz);

		// Both current callers pass false, so only the template's own methods are mirrored.
		if (lookupInterfaces) {
			sgPlugin.getInterfaces().stream().sorted((c1, c2) -> String.CASE_INSENSITIVE_ORDER.compare(c1.getName(), c2.getName()))
					.forEach(i -> i.getMethods().stream().sorted((m1, m2) -> String.CASE_INSENSITIVE_ORDER.compare(m1.getName(), m2.getName()))
							.forEach(m -> addMethodToClass(m, sgClass, sgPool, addRegionArgument, returnType)));
		} else {
			sgPlugin.getMethods().stream().sorted((c1, c2) -> String.CASE_INSENSITIVE_ORDER.compare(c1.getName(), c2.getName()))
					.forEach(m -> addMethodToClass(m, sgClass, sgPool, addRegionArgument, returnType));
		}

		return sgClass;
	}

	private static void addMethodToClass(final SgMethod sgMethod, final SgClass sgClass, final SgClassPool sgPool, final boolean addRegionArgument,
			final SgClass returnType) {
		// Methods are matched by name only, so overloads of one name produce a single generated
		// method.
		if (sgClass.findMethodByName(sgMethod.getName()) == null) {
			SgMethod newMethod = new SgMethod(sgClass, sgMethod.getModifiers(), returnType, sgMethod.getName());
			if (addRegionArgument) {
				newMethod = new SgMethod(sgClass, sgMethod.getModifiers(), returnType, sgMethod.getName());
				new SgArgument(newMethod, SgClass.create(sgPool, String.class), "region");
			}
		}
	}

}
