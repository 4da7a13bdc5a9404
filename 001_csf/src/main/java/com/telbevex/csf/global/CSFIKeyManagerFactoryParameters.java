package com.telbevex.csf.global; public interface CSFIKeyManagerFactoryParameters extends javax.net.ssl.ManagerFactoryParameters {}
