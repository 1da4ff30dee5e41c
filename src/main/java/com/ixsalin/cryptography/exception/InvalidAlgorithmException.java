package com.ixsalin.cryptography.exception;

import app.download.StringBuildHelper;

/**
 * Checked exception whose message wraps the algorithm name in fixed text through
 * StringBuildHelper.concatThree.
 */
public class InvalidAlgorithmException extends Exception {
    public InvalidAlgorithmException(String args) {
    super(StringBuildHelper.concatThree("Algorithm(", args, ") not supported in current scene."));
  }
}
