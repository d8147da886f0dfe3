<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/evm.tld" prefix="evm" %>
<%-- Example of every tag: t is epoch milliseconds, build a build date, lang its language, map a date to map, camTitle and key the help page. --%>
<% request.setAttribute("camTitle", request.getParameter("camTitle")); %>
<html><body>
<p>help: <evm:help key="${param.key}" context="true"/></p>
<p>timeout: <evm:timeout/></p>
<p>eventDateTime: <evm:eventDateTime value="${param.t}"/></p>
<p>serverDate: <evm:serverDate value="${param.t}"/></p>
<p>serverTime: <evm:serverTime value="${param.t}"/></p>
<p>timeline: <evm:timeline value="${param.t}"/></p>
<p>buildDate: <evm:buildDate value="${param.build}" langName="${param.lang}"/></p>
<p>mapDefaultDateTime: <evm:mapDefaultDateTime value="${param.map}"/></p>
<evm:serverDate value="${param.t}" var="date"/>
<p>serverDate with var: ${date}</p>
<p>currentTime: <evm:currentTime/></p>
</body></html>
