/*
 * Two ways to build the HmacSHA1 Mac used for signing. KEY treats the input string as the key
 * itself. FILE treats it as the path of a classpath properties file that holds the key.
 */
package com.naver.api.util;

import com.naver.api.auth.RequestSigner;
import com.naver.api.auth.key.ApiKeyStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Mac;

public enum Type {
    KEY {
        @Override
        public Mac getMac(String inputSource) throws InvalidKeyException, NoSuchAlgorithmException {
            return RequestSigner.createMac(inputSource);
        }
    },
    FILE {
        @Override
        public Mac getMac(String inputSource) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
            Properties availablePropertySet = new Properties();
            InputStream is = null;
            try {
                is = ApiKeyStore.class.getResourceAsStream(inputSource);
                if (is == null)
                    throw new FileNotFoundException(inputSource);

                availablePropertySet.load(is);
                // Uses whichever value the Properties enumeration returns first and ignores its
                // key name, so the file is expected to hold one entry. An empty file makes
                // nextElement throw NoSuchElementException.
                return RequestSigner.createMac(((String)availablePropertySet.elements().nextElement()));
            }
            finally {
                // Runs on every path, including a failed load or key creation, so the stream is
                // always closed once it was opened.
                if (is != null)
                    is.close();
            }
        }
    };

    public abstract Mac getMac(String inputSource) throws IOException, InvalidKeyException, NoSuchAlgorithmException;
}
