package com.talbevel.idmutils;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Utility to perform set operations on collections
 * 
 *
 */
public class CollectionUtil {

	public final static String UNIQUEOFA = "uniqueofA";
	public final static String UNIQUEOFB = "uniqueofB";
	public final static String INTERSECT = "intersect";
	public final static String UNION = "union";

	/**
	 * Perform the specified operation on the two vectors.
	 * @param firstList first operand
	 * @param secondList second operand
	 * @param OPMODE one of UNIQUEOFA, UNIQUEOFB, INTERSECT, UNION
	 * @return the result, or null for an unknown operation
	 */
	public static Vector performOp(Vector firstList, Vector secondList, String OPMODE)
	{
		// Stays null when OPMODE matches none of the four constants. The mode match ignores case,
		// and a null list or mode throws NullPointerException.
		Vector result = null;

		// Working on HashSets drops duplicates and loses input order. Example: A=[A,B,C] and
		// B=[A,D] give UNIQUEOFA [B,C], UNIQUEOFB [D], INTERSECT [A], UNION [A,B,C,D].
		Set setA = new HashSet(firstList);
		Set setB = new HashSet(secondList);

		if (OPMODE.equalsIgnoreCase(UNIQUEOFA)) {
			setA.removeAll(setB);
			result = new Vector(setA);
		} else if (OPMODE.equalsIgnoreCase(UNIQUEOFB)) {
			setB.removeAll(setA);
			result = new Vector(setB);
		} else if (OPMODE.equalsIgnoreCase(INTERSECT)) {
			setA.retainAll(setB);
			result = new Vector(setA);
		} else if (OPMODE.equalsIgnoreCase(UNION)) {
			setA.addAll(setB);
			result = new Vector(setA);
		}

		return result;
	}

	/**
	 * Generic method to print a vector
	 * @param vec the vector to print
	 */

	private static void printVector(Vector vec) {
		for (int i=0; i<vec.size() ; i++) {
			System.out.println(" "+vec.get(i)+"\n");
		}
	}

	/**
	 * Main method for testing
	 * @param args unused
	 */

	public static void main(String[] args) {
		Vector A = new Vector();
		A.add("A");
		A.add("B");
		A.add("C");


		Vector B = new Vector();
		B.add("A");
		B.add("D");

		printVector (performOp (A, B, CollectionUtil.INTERSECT));
	}
}
