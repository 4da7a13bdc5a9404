package com.telbevex.csf.global; public interface CSFITrustManagerFactoryParameters extends javax.net.ssl.ManagerFactoryParameters {}
