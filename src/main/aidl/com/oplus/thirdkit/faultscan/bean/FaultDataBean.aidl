package com.oplus.thirdkit.faultscan.bean;

parcelable FaultDataBean;
