package asn1ext;

import org.bouncycastle.asn1.e1_2;
import org.bouncycastle.asn1.e_2;
import org.bouncycastle.asn1.f_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.n_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.t_2;

public final class AlgorithmEntry extends m_2 {
	private n_2 algorithm;
	private e_2 parameters;

	/** 
	 * return an AlgorithmEntry object from the given object.
	 *
	 * @param obj the object we want converted.
	 * @exception java.lang.IllegalArgumentException if the object is null.
	 */
	public static AlgorithmEntry getInstance(
			e_2  obj) {
		if (obj instanceof AlgorithmEntry) {
			return (AlgorithmEntry)obj;
		} else if (obj != null) {
			// Assumes at least two elements. The first is cast to n_2 and throws
			// ClassCastException if it is anything else.
			t_2 seq = t_2.q(obj);
			AlgorithmEntry result = new AlgorithmEntry();
			result.algorithm = (n_2)seq.s(0);
			result.parameters = seq.s(1);

			return result;

		} else {
			throw new IllegalArgumentException("null value in getInstance()");
		}
	}

	public final n_2 getAlgorithm() {
		return algorithm;
	}

	public final e_2 getParameters() {
		return parameters;
	}

	/**
	 * Writes algorithm then parameters, the same positions getInstance reads back.
	 */
	@Override
	public final r_2 b() {
		f_2 v = new f_2(2);
		v.a(algorithm);
		v.a(parameters);

		return new e1_2(v);
	}
}
